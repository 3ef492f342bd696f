/*
 * Keeps the latest elements in a fixed array used as a ring, with head marking the oldest and size
 * counting live slots.
 */
package com.alipay.guardian.client.limiter;

/**
 * 定长环形队列，非线程安全，由调用方加锁
 */
public class SimpleArrayQueue<E> {

    private final Object[] elements;

    /** 队首下标 */
    private int            head;

    private int            size;

    public SimpleArrayQueue(int capacity) {
        this.elements = new Object[capacity];
    }

    /**
     * 入队，队列满时先丢弃队首(最旧)元素
     */
    public void enforceOffer(E element) {
        if (size == elements.length) {
            // When the queue is full the oldest element is dropped, so a queue of capacity 3 fed
            // 1,2,3,4 holds 2,3,4.
            poll(1);
        }
        // Takes the slot after the last element, wrapping: head 2, size 1, capacity 3 writes slot
        // 0.
        elements[(head + size) % elements.length] = element;
        size++;
    }

    /**
     * 从队首移除至多n个元素
     */
    public void poll(int n) {
        for (int i = 0; i < n && size > 0; i++) {
            elements[head] = null;
            head = (head + 1) % elements.length;
            size--;
        }
    }

    /**
     * 队首元素，队列为空时返回null
     */
    @SuppressWarnings("unchecked")
    public E peek() {
        return size == 0 ? null : (E) elements[head];
    }

    public int size() {
        return size;
    }
}
