/*
 * Carries no fields; CachedAd.show takes one as an argument.
 */
package com.heyzap.mediation.request;

public class MediationRequest {
}
