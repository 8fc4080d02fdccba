package dev.valsalin.technique;

/** Answers whether the implementing entity has any chakra. */
public interface ChakraBearer {
	boolean shinobi$hasChakra();
}
