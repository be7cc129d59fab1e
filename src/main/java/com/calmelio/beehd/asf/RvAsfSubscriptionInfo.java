/*
 * A package-private holder for one public, mutable message string, with no behavior.
 */
package com.calmelio.beehd.asf;

class RvAsfSubscriptionInfo {
  public String message;
}
