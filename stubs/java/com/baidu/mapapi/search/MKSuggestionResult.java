package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's search suggestion result. MKSearch has no such search, so none is
 * ever made; the type exists for MKSearchListener's signature.
 */
public class MKSuggestionResult {
}
