package com.valtedor.app.driver.activities.statistics

/**
 * Carries the statistics screen to the handlers of one statistics reply.
 */
class RefreshStatsExecute(val activity: StatisticsActivity)
