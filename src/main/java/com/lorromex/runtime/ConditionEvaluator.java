/*
 * Answers whether a condition string holds; the view factory asks it about each div's if
 * attribute.
 */
package com.lorromex.runtime;

public interface ConditionEvaluator {
	boolean evaluate(final String conditionString);
}
