package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import org.bouncycastle.crypto.agreement.srp.SRP6Util;

/**
 * The SRP-6 arithmetic (x, u, k, private values, public value checks), as BouncyCastle's SRP6Util
 * gives it.
 */
public class Srp6Math extends SRP6Util {
}
