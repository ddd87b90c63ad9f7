package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator;

/**
 * Calculates the SRP-6 verifier v = g^x mod N, as BouncyCastle's SRP6VerifierGenerator does.
 */
public class Srp6VerifierCalculator extends SRP6VerifierGenerator {
}
