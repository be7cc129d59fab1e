/*
 * Empty package-private type taken as the message-parameters argument of
 * RvAsfIMSession.sendMessage.
 */
package com.calmelio.beehd.asf;

class RvAsfMessageParams {
}
