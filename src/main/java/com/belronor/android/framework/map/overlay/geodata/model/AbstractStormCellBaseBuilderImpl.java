/*
 * Base for builders of storm-cell map objects: it holds the shared cell values and derives arrow
 * and cone rotation angles from the direction. Every setter returns the builder so calls can be
 * chained, and reset() clears these fields after the parent's reset. The base reports itself as
 * not being a full storm cell builder, so callers should check isStormCellBuilder() before calling
 * asStormCellBuilder().
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

abstract class AbstractStormCellBaseBuilderImpl
        extends AbstractGeoObjectBuilder
        implements StormCellBaseBuilder {

    /**
     * Added to the whole-degree direction to get the arrow rotation; the sum is not wrapped at
     * 360, so a direction of 200 gives 470.
     */
    private static final int ARROW_ANGLE_CORRECTION = 270;
    private static final int CONE_ANGLE_CORRECTION = 240;
    int mArrowAngle;
    int mConeAngle;
    float mDirection;
    float mSpeed;
    String mStormId;
    Date mValidTime;

    @Override
    public StormCellBuilder asStormCellBuilder() {
        // Always throws here; only a subclass that answers true from isStormCellBuilder() can
        // return itself.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isStormCellBuilder() {
        return false;
    }

    @Override
    public StormCellBaseBuilder reset() {
        super.reset();
        mStormId = null;
        mValidTime = null;
        mDirection = 0f;
        mSpeed = 0f;
        mArrowAngle = mConeAngle = 0;
        return this;
    }

    @Override
    public StormCellBaseBuilder setDirection(float direction) {
        mDirection = direction;
        // Truncates the fractional degrees first, so 90.7 gives a cone angle of 330 and an arrow
        // angle of 360.
        mConeAngle = (int) direction + CONE_ANGLE_CORRECTION;
        mArrowAngle = (int) direction + ARROW_ANGLE_CORRECTION;
        return this;
    }

    @Override
    public StormCellBaseBuilder setGeoDataType(GeoDataType dataType) {
        // Overridden only to narrow the return type so chaining stays on this builder interface.
        super.setGeoDataType(dataType);
        return this;
    }

    @Override
    public StormCellBaseBuilder setPosition(LatLng position) {
        super.setPosition(position);
        return this;
    }

    @Override
    public StormCellBaseBuilder setSpeed(float speed) {
        mSpeed = speed;
        return this;
    }

    @Override
    public StormCellBaseBuilder setStormId(String stormId) {
        mStormId = stormId;
        return this;
    }

    @Override
    public StormCellBaseBuilder setValidTime(Date validTime) {
        mValidTime = validTime;
        return this;
    }
}
