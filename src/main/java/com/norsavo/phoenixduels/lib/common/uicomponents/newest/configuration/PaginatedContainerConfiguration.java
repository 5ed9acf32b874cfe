package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration;

public class PaginatedContainerConfiguration extends ContainerConfiguration { public static class PaginationConfiguration {} }
