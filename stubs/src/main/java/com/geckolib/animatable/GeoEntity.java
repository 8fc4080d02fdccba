/** Stand-in for GeckoLib's GeoEntity: an animatable entity. */
package com.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
}
