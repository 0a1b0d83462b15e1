package com.bigdata.medical.db;

/**
 * A friend request from the server: the same fields as a transfer message (doctor_id asks,
 * receiver_id is asked), not stored locally.
 */
public class FriendMsg extends TransferMsg {
}
