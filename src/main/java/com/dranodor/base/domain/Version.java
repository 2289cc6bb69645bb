package com.dranodor.base.domain;

/**
 * Answer of checkUpdate/{version}. No screen calls that endpoint, so nothing reads its fields and
 * none are declared.
 */
public class Version {
}
