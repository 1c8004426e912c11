package com;

/**
 * What the screens share: MainMenu, BattleScene, Actor2 and NavigableScreen hold no member in
 * common that the driver calls, so it names none.
 */
public interface Listener {
}
