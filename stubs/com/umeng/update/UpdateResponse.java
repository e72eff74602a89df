package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's answer (see UmengUpdateAgent); there is never an update.
 */
public class UpdateResponse {
}
