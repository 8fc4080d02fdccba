/** Stand-in for Minecraft's RandomSource: a seeded source of random numbers, backed by java.util.Random. */
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
	int nextInt();

	int nextInt(int bound);

	long nextLong();

	float nextFloat();

	double nextDouble();

	boolean nextBoolean();

	double nextGaussian();

	static RandomSource create() {
		return new JavaRandom(new Random());
	}

	static RandomSource create(long seed) {
		return new JavaRandom(new Random(seed));
	}

	/** The stand-in's one implementation. */
	record JavaRandom(Random random) implements RandomSource {
		@Override
		public int nextInt() {
			return random.nextInt();
		}

		@Override
		public int nextInt(int bound) {
			return random.nextInt(bound);
		}

		@Override
		public long nextLong() {
			return random.nextLong();
		}

		@Override
		public float nextFloat() {
			return random.nextFloat();
		}

		@Override
		public double nextDouble() {
			return random.nextDouble();
		}

		@Override
		public boolean nextBoolean() {
			return random.nextBoolean();
		}

		@Override
		public double nextGaussian() {
			return random.nextGaussian();
		}
	}
}
