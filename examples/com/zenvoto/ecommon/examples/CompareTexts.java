/*
 * Builds two texts from the first two arguments, or from two fixed sentences that differ in one
 * word when an argument is missing, and prints their similarity from compareTo with the
 * almost-equal and unlikely-equal verdicts of a FuzzyTextComparison.
 */
package com.zenvoto.ecommon.examples;

import com.zenvoto.ecommon.text.FuzzyTextComparison;
import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextFactory;

/**
 * Example: compares two texts by their fingerprints and tells whether they are almost equal.
 */
public class CompareTexts {

	public static void main(String[] args) throws Exception {
		TextFactory factory = new TextFactory();
		// Each argument is optional on its own: with one argument given, only the second text
		// falls back to its default sentence.
		Text one = factory.getInstance(args.length > 0 ? args[0] : "the quick brown fox jumps over the lazy dog");
		Text two = factory.getInstance(args.length > 1 ? args[1] : "the quick brown fox jumped over the lazy dog");
		FuzzyTextComparison comparison = new FuzzyTextComparison();
		System.out.println("similarity:    " + one.compareTo(two));
		System.out.println("almost equal:  " + comparison.isAlmostEqual(one, two));
		System.out.println("unlikely equal: " + comparison.isUnlikelyEqual(one, two));
	}
}
