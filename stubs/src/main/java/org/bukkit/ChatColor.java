// Stand-in for the Paper server: chat formatting codes; the console prints messages without them.
package org.bukkit;

public enum ChatColor {
    BLUE('9'), GREEN('a'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_RED('4'), GOLD('6'), RED('c'), YELLOW('e'),
    BOLD('l'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String stripColor(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
