// Stand-in for the Facebook Audience Network SDK's Ad (ad service; not rebuilt).
package com.facebook.ads;

public interface Ad {
}
