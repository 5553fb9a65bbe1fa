package com.elrivan.smart.task;

/**
 * 描述:解析商户扣率列表
 */
public final class SwipeRateParser extends RateListParser {
}
