/*
 * Contract for serializable entities that have an id and a title, as used by news payloads.
 */
package com.ch.bubuduo.model;

import java.io.Serializable;

public interface TitledEntity extends Serializable {

    String getId();
    String getTitle();
}
