package com.ixdenor.analytics.mobile.aol;

// Marker interface without members.
interface z {}
