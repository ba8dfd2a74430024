// Stand-in for the AdMob SDK, which no registry serves.
package com.google.ads;

public interface Ad {
}
