/*
 * Stand-in for the cloud analytics, push and storage SDK (com.avos.avoscloud), which no package
 * registry serves. Nothing is sent anywhere: each call logs what it would send.
 */
package com.avos.avoscloud;

public class AVException extends Exception {
}
