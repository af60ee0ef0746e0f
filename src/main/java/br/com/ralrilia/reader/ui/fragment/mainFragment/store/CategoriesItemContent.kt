package br.com.ralrilia.reader.ui.fragment.mainFragment.store
