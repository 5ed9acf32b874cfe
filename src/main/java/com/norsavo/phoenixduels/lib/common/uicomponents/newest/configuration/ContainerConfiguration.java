package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration;

public class ContainerConfiguration {}
