package com.batch.android;

/**
 * Stand-in for Batch's failure reasons (the SDK is not served by any registry here). The
 * stand-in only ever refuses a code.
 */
public enum FailReason {
	INVALID_CODE
}
