/*
 * Holds the head of a linked callback list that readers walk through first and next. The volatile
 * fields let other threads see the latest head and links.
 */
package com.velvovik.sdk.base

/**
 * A singly linked list of callbacks: first() gives the head node, node.next() the following one,
 * node.value() its callback.
 */
class SdkBaseConfig {

    class Node internal constructor(private val value: Any) {
        @Volatile
        internal var next: Node? = null

        fun value(): Any = value

        fun next(): Node? = next
    }

    @Volatile
    private var head: Node? = null

    fun first(): Node? = head

    @Synchronized
    fun clear() {
        // Dropping the head detaches the whole list for any reader that starts after this.
        head = null
    }
}
