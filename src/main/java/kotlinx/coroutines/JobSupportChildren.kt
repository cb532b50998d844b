package kotlinx.coroutines

import kotlinx.coroutines.internal.LockFreeLinkedListNode

// Yields the child job of a single child node, or of every child node in the state's list
internal suspend fun SequenceScope<Job>.emitChildren(parent: JobSupport) {
	when (val state = parent.state) {
		is ChildHandleNode -> yield(state.childJob)
		is Incomplete -> state.list?.let { list ->
			var node = list.next as LockFreeLinkedListNode
			// The list is circular: reaching the head again ends the walk; non-child nodes are
			// skipped.
			while (node != list) {
				if (node is ChildHandleNode) {
					yield(node.childJob)
				}
				node = node.nextNode
			}
		}
	}
}
