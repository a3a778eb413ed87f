/*
 * Holds the names of the Amazon request success and failure events and the keys of their payloads;
 * both events use the keys "timestamp" and "duration".
 */
package com.melrelix.playwiresdk_noncoppa

object PWC_AMZ {
    const val EVT_amazonRequestSuccess = "amazonRequestSuccess"
    const val EVT_amazonRequestSuccess_response = "response"
    const val EVT_amazonRequestSuccess_timestamp = "timestamp"
    const val EVT_amazonRequestSuccess_duration = "duration"

    const val EVT_amazonRequestFail = "amazonRequestFail"
    const val EVT_amazonRequestFail_error = "error"
    const val EVT_amazonRequestFail_timestamp = "timestamp"
    const val EVT_amazonRequestFail_duration = "duration"
}
