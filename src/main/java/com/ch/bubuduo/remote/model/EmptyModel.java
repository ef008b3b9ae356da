package com.ch.bubuduo.remote.model;

/**
 * 无字段的响应模型
 */
public class EmptyModel {
}
