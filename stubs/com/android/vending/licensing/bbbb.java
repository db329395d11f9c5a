/*
 * Stand-in for the licensing library's checker. The licence service can't be had here, so every
 * check is answered "not licensed": the reply goes through the app's own result task
 * (unnamed.LicenseCheckTask) to the callback, which takes its failure branch.
 */
package com.android.vending.licensing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import unnamed.LicenseCallback;

public class bbbb {
	/** The reply code of an unlicensed application. */
	public static final int NOT_LICENSED = 0x1;

	final Context context;
	final dddd policy;
	final String publicKey;
	final Set pending = new HashSet();

	public bbbb(int a, Context context, int b, dddd policy, int c, String publicKey) {
		this.context = context;
		this.policy = policy;
		this.publicKey = publicKey;
	}

	/** Checks the licence and reports to the callback. */
	public synchronized void a(aaaa callback) {
		LicenseCallback listener = new LicenseCallback(this, new Validator(callback, policy));
		pending.add(listener.listener);
		listener.verifyLicense(NOT_LICENSED, null, null);
	}

	/** The check timed out: the callback gets the error. */
	public static void a(bbbb checker, Validator validator) {
		validator.callback.a(new aaaa.ae());
	}

	public static Set b(bbbb checker) {
		return checker.pending;
	}

	/** The check is over. */
	public static void b(bbbb checker, Validator validator) {
		checker.pending.remove(validator);
	}

	public static String c(bbbb checker) {
		return checker.publicKey;
	}

	/** Checks a reply and hands the result to the callback. */
	public static class Validator {
		final aaaa callback;
		final dddd policy;

		Validator(aaaa callback, dddd policy) {
			this.callback = callback;
			this.policy = policy;
		}

		public void verify(int nonce, String publicKey, int responseCode, String signedData, String signature) {
			if (responseCode == NOT_LICENSED || !policy.allowAccess())
				callback.a(new aaaa.ae());
		}
	}
}
