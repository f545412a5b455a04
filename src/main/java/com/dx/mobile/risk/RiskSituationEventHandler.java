/*
 * A marker with no methods; setSituationEventHandler refuses null but takes any instance.
 */
package com.dx.mobile.risk;

public interface RiskSituationEventHandler {
}
