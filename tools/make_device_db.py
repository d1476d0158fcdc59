#!/usr/bin/env python3
"""Writes src/main/assets/database/Device.db, the device list that DeviceNameDatabase opens with
Room's createFromAsset.

The table is the one Room expects for the entity Device (utils/storage/Device.kt), column for
column, and the file's user_version is the database's version (1), so Room validates and keeps
it instead of rebuilding it empty. The rows map a few phones' build properties (Build.BRAND,
Build.DEVICE, Build.MODEL) to the names they are sold under.

Usage: python3 tools/make_device_db.py
"""
import os
import sqlite3

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(BASE, "src/main/assets/database/Device.db")

# (brand, marketing name, device, model)
DEVICES = [
    ("google", "Pixel 6", "oriole", "Pixel 6"),
    ("google", "Pixel 7", "panther", "Pixel 7"),
    ("google", "Pixel 8", "shiba", "Pixel 8"),
    ("google", "Pixel 8 Pro", "husky", "Pixel 8 Pro"),
    ("samsung", "Galaxy S21 5G", "o1q", "SM-G991U"),
    ("samsung", "Galaxy S22", "r0q", "SM-S901U"),
    ("samsung", "Galaxy S23", "dm1q", "SM-S911U"),
    ("samsung", "Galaxy A54 5G", "a54x", "SM-A546U"),
    ("motorola", "moto g power (2022)", "tonga", "moto g power (2022)"),
    ("OnePlus", "OnePlus 9", "OnePlus9", "LE2115"),
]

if os.path.exists(OUT):
    os.remove(OUT)
os.makedirs(os.path.dirname(OUT), exist_ok=True)
db = sqlite3.connect(OUT)
db.execute(
    "CREATE TABLE `android_device_info` (`id` INTEGER NOT NULL, `ro_product_brand` TEXT, "
    "`marketingName` TEXT, `ro_product_device` TEXT NOT NULL, `ro_product_model` TEXT NOT NULL, "
    "PRIMARY KEY(`id`))"
)
db.executemany(
    "INSERT INTO android_device_info (id, ro_product_brand, marketingName, ro_product_device, "
    "ro_product_model) VALUES (?, ?, ?, ?, ?)",
    [(i + 1, *row) for i, row in enumerate(DEVICES)],
)
db.execute("PRAGMA user_version = 1")
db.commit()
db.close()
