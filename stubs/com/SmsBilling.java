package com;

/**
 * STAND-IN for the SMS payment service, which lies outside the game and is not rebuilt here. It
 * answers every request unpaid. Only test code may switch it to paid (the tests' Harness sets the
 * private field by reflection); the game never does.
 */
public final class SmsBilling {
    private static boolean paid;

    /**
     * Asks to pay for the item code, bought times before; true when paid.
     */
    public static boolean pay(int code, int bought) {
        return paid;
    }
}
