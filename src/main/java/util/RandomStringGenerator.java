/*
 * Builds random strings from an alphabet chosen by Options, drawing each character uniformly with
 * SecureRandom.
 */
package util;

import java.security.SecureRandom;

public class RandomStringGenerator {

    public static class Options {
        public boolean numbers;
        public boolean lowerCase;
        public boolean upperCase;
    }

    private final SecureRandom random = new SecureRandom();
    private final String characters;

    public RandomStringGenerator(Options options) {
        StringBuilder characters = new StringBuilder();
        if (options.numbers) {
            characters.append("0123456789");
        }
        if (options.lowerCase) {
            characters.append("abcdefghijklmnopqrstuvwxyz");
        }
        if (options.upperCase) {
            characters.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
        // The alphabet is digits, then lower case, then upper case, so all three options give 62
        // characters. With no option set, the alphabet is empty and generate throws for any length
        // above zero, since nextInt rejects a bound of 0.
        this.characters = characters.toString();
    }

    public String generate(int length) {
        // Length zero gives an empty string, and a negative length throws from the StringBuilder
        // capacity.
        StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            result.append(characters.charAt(random.nextInt(characters.length())));
        }
        return result.toString();
    }
}
