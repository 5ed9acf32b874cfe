package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration;

public class ContainerItemsConfiguration { public static class ItemConfiguration{} public static class NonDisplayBasicItemConfiguration{} public static class NonSlotItemConfiguration{} public static class NonActionsItemConfiguration{} public static class NonSlotBasicItemConfiguration{} public static class SingleSlotItemConfiguration{} public static class ItemStateConfiguration{} public static class NonActionsSingleSlotItemConfiguration{} }
