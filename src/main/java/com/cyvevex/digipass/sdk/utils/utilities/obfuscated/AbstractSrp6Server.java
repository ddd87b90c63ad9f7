package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.agreement.srp.SRP6Util;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Base of an SRP-6 server: holds the group, the verifier v, the private value b and the values of
 * the exchange, and calculates B and the shared secret S.
 */
public abstract class AbstractSrp6Server {
    protected BigInteger N;
    protected BigInteger g;
    protected BigInteger v;
    protected BigInteger privB;
    protected BigInteger A;
    protected BigInteger B;
    protected BigInteger u;
    protected BigInteger S;
    protected Digest digest;
    protected SecureRandom random;

    /**
     * init must run before generateServerCredentials. v must come from the same group and hash as
     * the client's x.
     */
    public void init(BigInteger N, BigInteger g, BigInteger v, Digest digest, SecureRandom random) {
        this.N = N;
        this.g = g;
        this.v = v;
        this.digest = digest;
        this.random = random;
    }

    /**
     * Selects b and returns B = (k*v + g^b) mod N.
     */
    public BigInteger generateServerCredentials() throws UtilitiesSDKException {
        // k is the same H(N, g) that the client computes; a different digest gives a different k
        // and secrets that don't match.
        BigInteger k = SRP6Util.calculateK(this.digest, this.N, this.g);
        this.privB = selectPrivateValue();
        // b is kept in privB so that calculateS can use it later.
        this.B = k.multiply(this.v).add(this.g.modPow(this.privB, this.N)).mod(this.N);
        return this.B;
    }

    protected BigInteger selectPrivateValue() {
        return SRP6Util.generatePrivateValue(this.digest, this.N, this.g, this.random);
    }

    /**
     * S = (A*v^u)^b mod N. A, u and b must be set.
     */
    protected BigInteger calculateS() {
        // Reads A, u and privB as they are set and makes no check of its own, so all three must be
        // filled first.
        return this.v.modPow(this.u, this.N).multiply(this.A).mod(this.N).modPow(this.privB, this.N);
    }
}
