package com.jhlabs.map;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats and parses angles in degrees. In the pattern D, M and S stand for degrees, minutes and
 * seconds, ".F" for the decimal fraction of the last of them, and other characters are copied:
 * "D.F" gives "12.5", "D\u00b0M'S\"" gives "12\u00b030'00\"". Parsing is lenient: one to three
 * numbers (degrees, minutes, seconds) with any separators, and a sign or a trailing N, S, E or W.
 */
public class AngleFormat extends NumberFormat {
    static final long serialVersionUID = -2715413380961282651L;

    private static final String NUM = "(\\d+(?:\\.\\d*)?|\\.\\d+)";
    private static final String SEP = "[\\s\u00b0'\"\u2032\u2033:]";
    private static final Pattern ANGLE = Pattern.compile("\\s*([-+])?\\s*"+NUM+"(?:"+SEP+"+"+NUM+")?(?:"+SEP+"+"+NUM+")?"+SEP+"*([NSEWnsew])?");

    private String pattern;

    public AngleFormat() {
        this("D\u00b0M'S\"");
    }

    public AngleFormat(String pattern) {
        this.pattern = pattern;
    }

    public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
        boolean hasM = pattern.indexOf('M') >= 0, hasS = pattern.indexOf('S') >= 0, hasF = pattern.indexOf('F') >= 0;
        long factor = !hasF ? 1 : hasS ? 1000 : hasM ? 100000 : 1000000;
        int digits = Long.toString(factor).length()-1;
        long units = Math.round(Math.abs(number)*(hasS ? 3600 : hasM ? 60 : 1)*factor);
        long whole = units/factor, fraction = units%factor;
        long d = hasS ? whole/3600 : hasM ? whole/60 : whole;
        long m = hasS ? whole/60%60 : whole%60;
        long s = whole%60;
        if (number < 0 && units != 0)
            result.append('-');
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            switch (c) {
            case 'D':
                result.append(d);
                break;
            case 'M':
                result.append(m < 10 ? "0" : "").append(m);
                break;
            case 'S':
                result.append(s < 10 ? "0" : "").append(s);
                break;
            case 'F':
                break;
            case '.':
                if (i+1 < pattern.length() && pattern.charAt(i+1) == 'F') {
                    if (fraction != 0) {
                        String f = Long.toString(factor+fraction).substring(1, digits+1);
                        result.append('.').append(f.replaceAll("0+$", ""));
                    }
                    break;
                }
            default:
                result.append(c);
            }
        }
        return result;
    }

    public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
        return format((double)number, result, fieldPosition);
    }

    /**
     * Returns a Double in degrees, or null if the text is not an angle. pos may be null, in which
     * case parsing starts at the beginning.
     */
    public Number parse(String text, ParsePosition pos) {
        int start = pos == null ? 0 : pos.getIndex();
        Matcher matcher = ANGLE.matcher(text);
        matcher.region(start, text.length());
        if (!matcher.lookingAt()) {
            if (pos != null)
                pos.setErrorIndex(start);
            return null;
        }
        double value = Double.parseDouble(matcher.group(2));
        if (matcher.group(3) != null)
            value += Double.parseDouble(matcher.group(3))/60;
        if (matcher.group(4) != null)
            value += Double.parseDouble(matcher.group(4))/3600;
        String hemisphere = matcher.group(5);
        if ("-".equals(matcher.group(1)) || (hemisphere != null && "SsWw".indexOf(hemisphere) >= 0))
            value = -value;
        if (pos != null)
            pos.setIndex(matcher.end());
        return Double.valueOf(value);
    }
}
