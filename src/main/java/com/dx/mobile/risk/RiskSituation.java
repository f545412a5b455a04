/*
 * Schedules situation updates for one RiskApp, with or without a delay and extra pairs, and holds
 * an event handler.
 */
package com.dx.mobile.risk;

import java.util.Map;

public interface RiskSituation {
    RiskApp getRiskApp();

    void scheduleUpdateSituation();

    void scheduleUpdateSituation(Map<String, String> params);

    void scheduleUpdateSituation(long delay, Map<String, String> params);

    void scheduleUpdateSituation(long delay);

    void setSituationEventHandler(RiskSituationEventHandler handler);
}
