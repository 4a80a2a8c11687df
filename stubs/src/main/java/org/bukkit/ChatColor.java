// Stand-in for the Bukkit API's ChatColor, not the real one: the colours a plug-in uses, as '§' codes.
package org.bukkit;

public enum ChatColor {
  DARK_RED('4'), BLUE('9'), GREEN('a'), RED('c');

  private static final String CODES = "0123456789abcdefklmnorABCDEFKLMNOR";
  private final char code;

  ChatColor(char code) {
    this.code = code;
  }

  @Override
  public String toString() {
    return "\u00a7" + code;
  }

  /** Turns each altColorChar that a colour or format code follows into '§'; leaves any other alone. */
  public static String translateAlternateColorCodes(char altColorChar, String text) {
    char[] chars = text.toCharArray();
    for (int k = 0; k < chars.length - 1; k++) {
      if (chars[k] == altColorChar && CODES.indexOf(chars[k + 1]) >= 0) {
        chars[k] = '\u00a7';
      }
    }
    return new String(chars);
  }
}
