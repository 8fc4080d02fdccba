/*
 * A final class with no members and only a private constructor, so it can never be instantiated.
 */
package dev.valsalin.client.render;

final class UzumakiChain3DGeometry {
    private UzumakiChain3DGeometry() {
    }

}
