package com.batch.android;

/**
 * Stand-in for Batch's code error details (the SDK is not served by any registry here). Callers
 * only pass it along; the stand-in has no details to give.
 */
public class CodeErrorInfo {
}
