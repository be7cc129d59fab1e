/*
 * Names five instant-message kinds, whose ordinals follow declaration order.
 */
package com.calmelio.beehd.asf;

enum RvIMMsgType {
 RVASF_IM_MSG_TYPE_CHAT,
 RVASF_IM_MSG_TYPE_GROUPCHAT,
 RVASF_IM_MSG_TYPE_ERROR,
 RVASF_IM_MSG_TYPE_HEADLINE,
 RVASF_IM_MSG_TYPE_NORMAL
}
