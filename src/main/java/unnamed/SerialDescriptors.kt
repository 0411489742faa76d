/*
 * Creates descriptors by running a builder lambda on a ClassSerialDescriptorBuilder and packing
 * the name, kind, element count, type parameters and builder into an InlineSerialDescriptor.
 * buildSerialDescriptor always uses class kind, while buildDescriptorOfKind takes any kind except
 * class. Both throw IllegalArgumentException for a blank serial name before anything is built.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind

/**
 * Builders for serial descriptors.
 */
public object SerialDescriptors {
  /**
   * Example: an action that adds elements "first" and "second" gives a class descriptor with two
   * elements, as PairSerializer uses it.
   */
  public fun buildSerialDescriptor(
    serialName: String,
    typeParameters: Array<SerialDescriptor>,
    builderAction: ClassSerialDescriptorBuilder.() -> Unit = {},
  ): SerialDescriptor { 
    require(!serialName.isBlank()) { "Blank serial names are prohibited" }
    val sdBuilder = ClassSerialDescriptorBuilder(serialName)
    sdBuilder.builderAction()
    // The element count is read only after the action has run, so every element has to be added
    // inside the lambda.
    val listElementNames = sdBuilder.elementNames
    val typeParametersList = typeParameters.toList()
    return InlineSerialDescriptor(serialName, StructureKind.CLASS, listElementNames.size, typeParametersList, sdBuilder)
  }

  public fun buildDescriptorOfKind(
    serialName: String,
    kind: SerialKind,
    typeParameters: Array<SerialDescriptor>,
    builder: ClassSerialDescriptorBuilder.() -> Unit = {},
  ): SerialDescriptor { 
    require(!serialName.isBlank()) { "Blank serial names are prohibited" }
    // Class kind is rejected here; callers that need it use buildSerialDescriptor.
    require(kind != StructureKind.CLASS) { "For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead" }
    val sdBuilder = ClassSerialDescriptorBuilder(serialName)
    sdBuilder.builder()
    val listElementNames = sdBuilder.elementNames
    val typeParametersList = typeParameters.toList()
    return InlineSerialDescriptor(serialName, kind, listElementNames.size, typeParametersList, sdBuilder)
  }
}
