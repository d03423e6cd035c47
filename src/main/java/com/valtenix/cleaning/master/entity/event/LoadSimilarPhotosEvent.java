package com.valtenix.cleaning.master.entity.event;

/**
 * Posted on the EventBus when a similar-photo scan has finished and ScanState.groups is filled.
 */
public class LoadSimilarPhotosEvent {
}
