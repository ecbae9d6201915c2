package com.velvovik.sdk.base

/**
 * A thread-safe singly linked list of callbacks: first() gives the head node, node.next() the
 * following one, node.value() its callback.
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
    fun add(value: Any) {
        val node = Node(value)
        val last = generateSequence(head) { it.next }.lastOrNull()
        if (last == null) head = node else last.next = node
    }

    @Synchronized
    fun remove(value: Any) {
        var previous: Node? = null
        var node = head
        while (node != null) {
            if (node.value() == value) {
                if (previous == null) head = node.next else previous.next = node.next
                return
            }
            previous = node
            node = node.next
        }
    }

    @Synchronized
    fun clear() {
        head = null
    }
}
