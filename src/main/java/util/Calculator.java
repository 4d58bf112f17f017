/*
 * Evaluates formulas by recursive descent: expr handles + and -, term handles * and /, and factor
 * handles signs, parentheses and numbers, which gives * and / precedence. The loops make operators
 * left-associative, so "2-3-4" is -5. All three methods share the cursor pos. The example works
 * out as 8/16*100 = 50.
 */
package util;

/**
 * Evaluates an arithmetic formula of numbers, + - * /, unary signs and parentheses, such as
 * "(12.0-4.0)/(20.0-4.0)*100". Returns null for text it can't evaluate.
 */
public class Calculator {
	private final String text;
	private int pos = 0;

	private Calculator(String text) {
		this.text = text.replace(" ", "");
	}

	public static Double conversion(String formula) {
		if (EUtil.isBlank(formula))
			return null;
		try {
			Calculator c = new Calculator(formula);
			double v = c.expr();
			// Leftover text such as the ")" in "2)" is rejected, as is a NaN or infinite result
			// such as "1/0".
			if (c.pos != c.text.length() || Double.isNaN(v) || Double.isInfinite(v))
				return null;
			return v;
		} catch (RuntimeException e) {
			// An index past the end of the text (for example "2+") or an unparsable number (for
			// example "1.2.3" or a letter) ends up here.
			return null;
		}
	}

	private double expr() {
		double v = term();
		while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-'))
			v = text.charAt(pos++) == '+' ? v + term() : v - term();
		return v;
	}

	private double term() {
		double v = factor();
		while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/'))
			v = text.charAt(pos++) == '*' ? v * factor() : v / factor();
		return v;
	}

	private double factor() {
		char c = text.charAt(pos);
		if (c == '+' || c == '-') {
			pos++;
			// Signs stack through recursion, so "--3" is 3.
			return c == '-' ? -factor() : factor();
		}
		if (c == '(') {
			pos++;
			double v = expr();
			if (text.charAt(pos++) != ')')
				throw new IllegalArgumentException("')' expected");
			return v;
		}
		int start = pos;
		while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
			pos++;
		// An empty slice, which happens when the cursor is at a character that can't start a
		// number, makes parseDouble throw.
		return Double.parseDouble(text.substring(start, pos));
	}
}
