/*
 * Client states: WAITE when idle, START_LOGIN then IS_LOGIN for a login, IN_PROGRESS during
 * transfers.
 */
package com.galreto.awsclient;

public enum AwsStates {
    WAITE, START_LOGIN, IS_LOGIN, IN_PROGRESS
}
