package com.mivebex.attendance.model;

/**
 * 考勤机状态Model
 *
 */
public class StateModel {
}
