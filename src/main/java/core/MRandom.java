/*
 * A seeded multiplicative generator; q and r are the quotient and remainder of modulus by
 * multiplyer, splitting the state update, and nextInt scales the state below n.
 */
package core;

public class MRandom {

	static final long modulus = 2147483647;
	static final long multiplyer = 48271;
	static final long q = 44488;
	static final long r = 3399;

	public long x;

	public MRandom(long startX) {
		x = startX;
	}
	
	public long nextInt(long n) {
		long t = multiplyer * (x % q) - r * (x / q);
		if (t > 0) {
			x = t;
		} else {
			x = modulus + t;
		}
		return (x * n / modulus);
	}

	public MRandom cloneTo() {
		return new MRandom(x);
	}

}
