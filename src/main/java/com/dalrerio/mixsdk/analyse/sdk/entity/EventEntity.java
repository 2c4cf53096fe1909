package com.dalrerio.mixsdk.analyse.sdk.entity;

/**
 * 事件埋点
 */
public class EventEntity {
}
