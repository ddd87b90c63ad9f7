package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.agreement.srp.SRP6Util;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Base of an SRP-6 client: holds the group, the private value a and the values of the exchange,
 * and calculates the shared secret S.
 */
public abstract class AbstractSrp6Client {
    protected BigInteger N;
    protected BigInteger g;
    protected BigInteger privA;
    protected BigInteger A;
    protected BigInteger B;
    protected BigInteger x;
    protected BigInteger u;
    protected BigInteger S;
    protected Digest digest;
    protected SecureRandom random;

    /**
     * init must run first; calculateSecret also needs A, privA and x to be set by the subclass.
     */
    public void init(BigInteger N, BigInteger g, Digest digest, SecureRandom random) {
        this.N = N;
        this.g = g;
        this.digest = digest;
        this.random = random;
    }

    protected BigInteger selectPrivateValue() {
        return SRP6Util.generatePrivateValue(this.digest, this.N, this.g, this.random);
    }

    /**
     * S = (B - k*g^x)^(a + u*x) mod N, with u = H(A, B) and k = H(N, g). A and x must be set.
     */
    public BigInteger calculateSecret(BigInteger serverB) throws CryptoException {
        // validatePublicValue reduces B mod N and throws CryptoException when the result is zero.
        this.B = SRP6Util.validatePublicValue(this.N, serverB);
        this.u = SRP6Util.calculateU(this.digest, this.N, this.A, this.B);
        BigInteger k = SRP6Util.calculateK(this.digest, this.N, this.g);
        // The final mod N brings the base back into [0, N) even when k*g^x exceeds B.
        BigInteger base = this.B.subtract(k.multiply(this.g.modPow(this.x, this.N))).mod(this.N);
        // The exponent a + u*x is left unreduced; modPow takes it as it is.
        this.S = base.modPow(this.privA.add(this.u.multiply(this.x)), this.N);
        return this.S;
    }
}
