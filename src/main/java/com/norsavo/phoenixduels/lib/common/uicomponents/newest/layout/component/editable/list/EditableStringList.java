package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list;

public class EditableStringList extends com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject<java.util.List<String>> {}
