/*
 * Stand-in for the Tune attribution SDK (com.tune, not served): the concrete instance that init
 * makes.
 */
package com.tune;

public class TuneInternal extends Tune {
	TuneInternal(String advertiserId, String conversionKey) {
		super(advertiserId, conversionKey);
	}
}
