package com.cylatro.ddreader.eventbus;

/**
 * EventBus event: the user logged in from the purchase flow.
 */
public class BuyLoginSuccess {
}
