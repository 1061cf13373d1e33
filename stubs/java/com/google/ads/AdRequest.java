/*
 * Stand-in for the AdMob SDK's AdRequest (com.google.ads): an ad request with no targeting; the
 * stand-in AdView fetches nothing for it.
 */
package com.google.ads;

/**
 * What an AdView is asked to load. The app sets nothing on it.
 */
public class AdRequest
{
}
