package com;

/**
 * helpText is the about page, lines separated by CRLF; multiplier is the yuan one purchase costs.
 */
public final class Config {
    public static int multiplier = 2;
    public static String helpText = "关于我们\r\n游戏类型：仙侠角色扮演\r\n版本：1.0\r\n"
            + "本游戏部分功能需付费开通，资费在游戏中提示确认。";
}
