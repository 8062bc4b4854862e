package com.google.ads;

/**
 * Stand-in for the ad network's request: the network cannot be reached here, so a request carries
 * nothing.
 */
public class AdRequest {
}
